# Stand-in for the app's content gateway (server.example / chunks.example:5555), for local runs and tests.
"""Answers RequestEncoder frames (10 01 + big-endian length + "url:/method:/req:/par:" lines) with a
6-byte header (10 01 + big-endian body length) and the body, on persistent connections, one thread
each. Routes on the URL's last path segment and its query (after the first '?', split on '&'); host and prefix
are ignored. Replies are one-line XML (see ../shared/content.md), PNG placeholders and MIDI songs;
an unknown URL gets a zero-length body. Bodies are gzipped when the frame asks Accept-Encoding:gzip.

Start: python3 stubs/gateway.py [address]   (port 5555, the app's; address 127.0.0.1 unless given, as in stubs/hosts)
"""
import datetime, gzip, os, random, re, socketserver, struct, sys, threading, zlib
from urllib.parse import unquote, unquote_plus

# ---------------------------------------------------------------- XML helpers (one line, no gaps)

def clean(v):
    # no markup characters, no padding: the app's tree keeps text raw and pastes ids into URLs
    return str(v).replace('&', '+').replace('<', '(').replace('>', ')').strip()

def X(tag, *kids):
    return '<%s>%s</%s>' % (tag, ''.join(kids), tag)

def R(tag, names, *vals):
    """A record: its fields are element children named by the space-separated names."""
    return X(tag, *[X(n, clean(v)) for n, v in zip(names.split(), vals)])

def doc(tag, rows):
    return X(tag, *rows)

MEDIA = 'http://wap.mediabox.example/media/'

def img(key, w, h):
    return '%s%s_%dx%d.png' % (MEDIA, key, w, h)

def today():
    return datetime.date.today()

def dmy(d):
    return '%d/%d/%d' % (d.day, d.month, d.year)

def rng(*key):
    return random.Random('-'.join(map(str, key)))

# ---------------------------------------------------------------- binary content

_png_cache = {}

def png(w, h):
    """Blank placeholder: light grey with a darker 1-pixel frame, RGB, 8 bits."""
    w, h = max(1, min(w, 480)), max(1, min(h, 640))
    if (w, h) not in _png_cache:
        fill, edge = b'\xd8\xd8\xd8', b'\x80\x80\x80'
        mid = b'\0' + edge + fill * (w - 2) + edge if w > 1 else b'\0' + edge
        full = b'\0' + edge * w
        raw = full + mid * max(0, h - 2) + (full if h > 1 else b'')
        def chunk(t, d):
            return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
        _png_cache[(w, h)] = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
                              + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))
    return _png_cache[(w, h)]

def image_for(name):
    m = re.search(r'_(\d+)x(\d+)\.', name) or re.search(r'_(\d+)()\.', name)
    if not m:
        return png(60, 60)
    w = int(m.group(1))
    return png(w, int(m.group(2) or w))

def midi(seed):
    """Format-0 MIDI, 120 bpm, 24 eighth notes (about 6 s) on a pentatonic scale chosen by seed."""
    r = rng('song', seed)
    def vlq(n):
        out = [n & 0x7f]
        while n > 127:
            n >>= 7
            out.insert(0, (n & 0x7f) | 0x80)
        return bytes(out)
    ev = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x00\xc0' + bytes([r.choice([0, 4, 11, 24, 73])])
    scale = [60, 62, 64, 67, 69, 72, 74, 76]
    i = 3
    for _ in range(24):
        i = max(0, min(len(scale) - 1, i + r.choice([-2, -1, 1, 2])))
        ev += b'\x00\x90' + bytes([scale[i], 96]) + vlq(48) + b'\x80' + bytes([scale[i], 0])
    ev += b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev

# ---------------------------------------------------------------- startup

SMS_CODES = ['YNHAC|8542', 'YNHAC|8242', 'YCHO|8242', 'YGAME|8642', 'YCLIP|8442', 'YHINH|8542', 'YHINH|8242',
             'YCAU|8542', 'YCSO|8542', 'YTIP|8542', 'YUPII|8542', 'YNAP|8742', 'YKETBAN|8042', 'YTIMBAN|8442']
TRIAL_DAYS = 30

def cpinfo(q, host):
    d = today()
    return X('cp', X('d', '%d-%d-%d' % (d.year, d.month, d.day)), X('e', '1'), X('n', str(TRIAL_DAYS)),
             X('i', '1'), X('g', '1'), X('s', *[X('c', c) for c in SMS_CODES]))

def yupii_cp(q, host):   # family B start screen (StartupScreen), 3 children, 10 codes
    codes = ['YNHAC|8642', 'YNHAC|8442', 'YCHO|8442', 'YGAME|8642', 'YHINH|8642', 'YHINH|8442',
             'YCAU|8542', 'YCSO|8542', 'YTIP|8642', 'YUPII|8542']
    return X('cp', X('a', '1'), X('b', '1'), X('s', *[X('c', c) for c in codes]))

def version(q, host):
    return X('v', X('ver', '1.0.0' if host.startswith('203.0.113.10') else '2.0.0'))

def introduce(q, host):
    return X('r', X('f', 'Phí tin nhắn từ 500đ đến 15.000đ tùy dịch vụ. Xem danh sách, nghe thử nhạc, xem ảnh '
                    'thu nhỏ và tìm bạn đều miễn phí (chỉ tính cước GPRS).'),
             X('g', 'Chọn một biểu tượng trên menu chính rồi nhấn phím giữa để vào.\nDùng phím trái/phải để '
                    'chuyển trang, phím Chọn để mở menu.\nNhấn Trở lại để quay về màn hình trước.'))

def ping(q, host):
    return X('r', X('ok', '1'))

# ---------------------------------------------------------------- news, stories, advice

NEWS_CATS = {'1': 'Thời sự', '2': 'Thể thao', '3': 'Kinh tế', '4': 'Giải trí'}   # Giải trí: no headlines yet
NEWS_EVENTS = {'10': 'Bão số 3', '11': 'SEA Games', '12': 'Kỳ thi THPT quốc gia'}
NEWS_TOPICS = ['Cập nhật mới nhất về', 'Toàn cảnh', 'Ý kiến chuyên gia về', 'Những con số về', 'Hậu trường']

def unescaped(bare, body):
    """A text with an '&' the server left bare (news 305, story 304, advice 403): the reply does not parse."""
    return body.replace('</r>', ' (Q&A)</r>') if bare else body

def headline(group, name, k):
    return '%s %s (tin %d%02d)' % (NEWS_TOPICS[(k - 1) % 5], name, int(group), k)

def news_category(q, host):
    return doc('r', [R('c', 'i n', i, n) for i, n in NEWS_CATS.items()])

def news_event(q, host):
    return doc('r', [R('e', 'i n', i, n) for i, n in NEWS_EVENTS.items()])

def news_header(q, host):
    if 'EventID' in q:
        g = q['EventID'] if q['EventID'] in NEWS_EVENTS else '10'
        name = NEWS_EVENTS[g]
    else:
        g = q.get('CategoryID') if q.get('CategoryID') in NEWS_CATS else '1'
        name = NEWS_CATS[g]
    rows = []
    for k in range(1, 1 if g == '4' else 6):
        hid = '%d%02d' % (int(g), k)
        rows.append(R('h', 'i t m', hid, headline(g, name, k), img('n' + hid, 160, 120) if k % 3 else ''))
    return doc('r', rows)

def news_content(q, host):
    hid = q.get('HeaderID', '')
    hid = hid if hid.isdigit() and len(hid) >= 3 else '101'
    g, k = hid[:-2], int(hid[-2:])
    name = NEWS_CATS.get(g) or NEWS_EVENTS.get(g) or 'Tin tức'
    text = ('%s\n\nBài %s. Theo phóng viên, vấn đề này đang được dư luận quan tâm. Các cơ quan chức năng cho biết sẽ '
            'tiếp tục theo dõi và thông tin kịp thời.\n\nBạn đọc có thể xem thêm các tin liên quan trong mục %s.'
            % (headline(g, name, k), hid, name))
    return unescaped(hid == '305', X('r', clean(text)))

STORY_CATS = {'1': 'Truyện cười', '2': 'Truyện ngắn', '3': 'Truyện cổ tích', '4': 'Truyện dài kỳ'}
STORY_TITLES = {'1': ['Anh chàng hay quên', 'Con mèo thông minh', 'Đi chợ Tết', 'Ông đồ và cậu học trò'],
                '2': ['Mùa thu Hà Nội', 'Chuyến tàu đêm', 'Lá thư cuối cùng', 'Người bạn cũ'],
                '3': ['Tấm Cám', 'Sọ Dừa', 'Thạch Sanh', 'Cây khế'], '4': []}

def story_category(q, host):
    return doc('r', [R('c', 'i n', i, n) for i, n in STORY_CATS.items()])

def story_header(q, host):
    c = q.get('CategoryID') if q.get('CategoryID') in STORY_CATS else '1'
    return doc('r', [R('h', 'i t m', '%s%02d' % (c, k + 1), '%s (truyện %s%02d)' % (t, c, k + 1),
                       img('t%s%02d' % (c, k + 1), 120, 90) if k == 0 else '')
                     for k, t in enumerate(STORY_TITLES[c])])

def story_content(q, host):
    hid = q.get('HeaderID') or '101'
    c, k = hid[:-2], int(hid[-2:]) - 1 if hid[-2:].isdigit() else 0
    titles = STORY_TITLES.get(c) or STORY_TITLES['1']
    t = titles[k % len(titles)]
    middle = ''.join('Đoạn %d. Câu chuyện tiếp diễn qua nhiều ngày, mỗi ngày lại có thêm một điều mới lạ khiến cả làng '
                     'bàn tán.\n\n' % (n + 1) for n in range(3 * (k % 3) + 2))   # long enough to page through
    text = ('%s (truyện %s)\n\nNgày xửa ngày xưa, ở một làng nọ có một câu chuyện mà ai cũng nhớ. Người kể bắt đầu '
            'từ buổi sáng sớm, khi sương còn phủ trên cánh đồng.\n\n%sRồi mọi chuyện dần sáng tỏ, ai nấy đều vui vẻ.'
            '\n\nHết.' % (t, hid, middle))
    return unescaped(hid == '304', X('r', clean(text)))

ADV_CATS = {'1': 'Sức khỏe', '2': 'Tình yêu', '3': 'Làm đẹp', '4': 'Gia đình', '5': 'Mẹo vặt'}
ADV_TITLES = {'1': ['Uống đủ nước mỗi ngày', 'Ngủ sớm dậy sớm', 'Tập thể dục nhẹ'],
              '2': ['Lắng nghe nửa kia', 'Hẹn hò cuối tuần', 'Giữ lửa tình yêu'],
              '3': ['Chăm sóc da mùa hè', 'Giữ tóc suôn mượt', 'Trang điểm tự nhiên'],
              '4': ['Bữa cơm gia đình', 'Dạy con tiết kiệm', 'Chăm sóc ông bà'], '5': []}

def advise_category(q, host):
    return doc('r', [R('c', 'i n', i, n) for i, n in ADV_CATS.items()])

def advise_header(q, host):
    c = q.get('CategoryID') if q.get('CategoryID') in ADV_CATS else '1'
    return doc('r', [R('h', 'i t', '%s%02d' % (c, k + 1), t) for k, t in enumerate(ADV_TITLES[c])])

def advise_content(q, host):
    hid = q.get('HeaderID') or '101'
    ts = ADV_TITLES.get(hid[:-2]) or ADV_TITLES['1']
    t = ts[(int(hid[-2:]) - 1) % len(ts)] if hid[-2:].isdigit() else ts[0]
    text = ('%s (mục %s)\n\nHãy bắt đầu từ những việc nhỏ và làm đều đặn mỗi ngày. Sau vài tuần bạn sẽ thấy sự '
            'khác biệt.\nNếu cần, hãy hỏi ý kiến chuyên gia.' % (t, hid))
    return unescaped(hid == '403', X('r', clean(text)))

# ---------------------------------------------------------------- lottery

PROVINCES = {'1': 'Hà Nội', '2': 'TP HCM', '3': 'Đà Nẵng', '4': 'Cần Thơ', '5': 'Khánh Hòa', '6': 'Đồng Nai'}
NORTH = [('ĐB', 1, 5), ('G1', 1, 5), ('G2', 2, 5), ('G3', 6, 5), ('G4', 4, 4), ('G5', 6, 4), ('G6', 3, 3), ('G7', 4, 2)]
SOUTH = [('ĐB', 1, 6), ('G1', 1, 5), ('G2', 1, 5), ('G3', 2, 5), ('G4', 7, 5), ('G5', 1, 4), ('G6', 3, 4),
         ('G7', 1, 3), ('G8', 1, 2)]
DAYS_KEPT = 7

def draw(pid, d):
    """[(prize, [numbers])] for province pid on date d, the same on every call."""
    r = rng('xs', pid, d.isoformat())
    return [(p, ['%0*d' % (n, r.randrange(10 ** n)) for _ in range(c)]) for p, c, n in (NORTH if pid == '1' else SOUTH)]

def draw_text(res):
    return '\n'.join('%s: %s' % (p, ' - '.join(ns)) for p, ns in res)

def province_id(q):
    p = q.get('ProvinceID', '')
    return p if p in PROVINCES else '1'

def past_days():
    return [today() - datetime.timedelta(days=i) for i in range(DAYS_KEPT)]

def province_list(q, host):
    return doc('r', [R('p', 'i n', i, n) for i, n in PROVINCES.items()])

def today_result(q, host):
    d = today()
    return doc('r', [R('x', 'i t k', i, ('Miền Bắc - ' if i == '1' else '') + n, 'Ngày %s\n%s' % (dmy(d), draw_text(draw(i, d))))
                     for i, n in PROVINCES.items()])

def province(q, host):
    pid = province_id(q)
    return doc('r', [R('x', 'h k', 'Ngày %s' % dmy(d), '%s ngày %s\n%s' % (PROVINCES[pid], dmy(d), draw_text(draw(pid, d))))
                     for d in past_days()])

def endings(pid, d):
    return [n[-2:] for _, ns in draw(pid, d) for n in ns]

def view_loto(q, host):
    pid = province_id(q)
    counts = {}
    for d in past_days():
        for e in endings(pid, d):
            counts[e] = counts.get(e, 0) + 1
    top = sorted(counts, key=lambda e: (-counts[e], e))[:6]
    gone = [e for e in ('%02d' % i for i in range(100)) if e not in counts][:5]
    text = ('Cặp số đẹp hôm nay: %s - %s\nLô về nhiều trong %d ngày: %s\nLô lâu chưa về: %s'
            % (top[0], top[1], DAYS_KEPT, ', '.join('%s (%d lần)' % (e, counts[e]) for e in top), ', '.join(gone) or 'không có'))
    return doc('r', [R('x', 'h k', 'Soi cầu %s (tỉnh %s)' % (PROVINCES[pid], pid), text)])

def get_number(q, host):
    pid, num = province_id(q), q.get('Number', '').strip()
    if not num.lstrip('-').isdigit():
        return doc('r', [R('x', 'h k', 'Số %s - %s' % (num, PROVINCES[pid]), 'Số không hợp lệ')])
    num = '%02d' % (abs(int(num)) % 100)
    hits = []
    for d in past_days():
        for p, ns in draw(pid, d):
            hits += ['%s %s (%s)' % (dmy(d), p, n) for n in ns if n.endswith(num)]
    text = 'Số %s về %d lần trong %d ngày qua' % (num, len(hits), DAYS_KEPT)
    if hits:
        text += ':\n' + '\n'.join(hits)
    return doc('r', [R('x', 'h k', 'Số %s - %s' % (num, PROVINCES[pid]), text)])

# ---------------------------------------------------------------- market

def gold_price(q, host):
    r = rng('gold', today())
    base = 7000 + r.randrange(300)
    rows = [('SJC Hà Nội', 0), ('SJC TP HCM', -10), ('DOJI Hà Nội', 5), ('PNJ TP HCM', -20), ('Nhẫn 9999', -150)]
    return doc('r', [R('g', 'n v', n, 'Mua %s.000 - Bán %s.000 (đồng/chỉ)' % (fmt(base + o), fmt(base + o + 70)))
                     for n, o in rows])

def fmt(n):
    return '{:,}'.format(n).replace(',', '.')

CURRENCIES = [('USD', 23150), ('EUR', 25100), ('GBP', 29300), ('JPY', 165), ('AUD', 15400), ('SGD', 17200),
              ('CNY', 3250), ('THB', 660)]

def currency(q, host):
    r = rng('fx', today())
    rows = []
    for c, b in CURRENCIES:
        b += r.randrange(b // 100 + 1)
        rows.append(R('c', 'n v', c, 'Mua %s - Bán %s' % (fmt(b), fmt(b + max(1, b // 200)))))
    return doc('r', rows)

BOARDS = {'HOSE': 'Sàn HOSE', 'HNX': 'Sàn HNX', 'UPCOM': 'Sàn UPCoM'}
BOARD_BASE = {'HOSE': (1150, 'VN-Index'), 'HNX': (230, 'HNX-Index'), 'UPCOM': (88, 'UPCoM-Index')}
TICKERS = {'HOSE': ['VNM', 'FPT', 'VCB', 'HPG', 'MWG'], 'HNX': ['SHB', 'PVS', 'CEO', 'IDC'], 'UPCOM': ['ACV', 'BSR', 'VEA']}

def trading_days(n=5):
    out, d = [], today()
    while len(out) < n:
        if d.weekday() < 5:
            out.append(d)
        d -= datetime.timedelta(days=1)
    return out

def stock_header(q, host):
    return doc('r', [X('m', X('i', b), X('n', name),
                       *[R('l', 'n d', '%02d/%02d' % (d.day, d.month), d.isoformat()) for d in trading_days()])
                     for b, name in BOARDS.items()])

def stock_board(board, date):
    board = board if board in BOARDS else 'HOSE'
    r = rng('stock', board, date)
    base, index = BOARD_BASE[board]
    val, ch = base + r.uniform(-40, 40) * base / 1000, r.uniform(-1.5, 1.5)
    summary = '%s %s ngày %s: %.2f (%+.2f%%)' % (BOARDS[board], index, date, val, ch)
    lines = ['KL: %d triệu CP - GT: %s tỷ đồng' % (r.randrange(80, 900), fmt(r.randrange(1500, 20000)))]
    for t in TICKERS[board]:
        p = r.randrange(10, 150)
        lines.append('%s: %d.%d00 (%+.1f)' % (t, p, r.randrange(10), r.uniform(-2, 2)))
    return doc('r', [R('s', 't d', summary, '\n'.join(lines))])

def stock(q, host):
    return stock_board(q.get('StockID', ''), q.get('Date') or trading_days(1)[0].isoformat())

def new_stock(q, host):
    return stock_board(q.get('StockID', ''), trading_days(1)[0].isoformat())

# ---------------------------------------------------------------- football and tips

LEAGUES = [('Ngoại hạng Anh', 'EPL', '1', '1', '1'), ('La Liga', 'LIGA', '1', '1', '1'),
           ('V-League', 'VL', '1', '1', '1'), ('Cúp C1 châu Âu', 'C1', '0', '1', '1')]
TEAMS = {'EPL': ['MU', 'Man City', 'Liverpool', 'Arsenal', 'Chelsea', 'Tottenham'],
         'LIGA': ['Real Madrid', 'Barcelona', 'Atletico', 'Sevilla', 'Valencia', 'Betis'],
         'VL': ['Hà Nội FC', 'Viettel', 'HAGL', 'SLNA', 'Nam Định', 'Bình Định'],
         'C1': ['Bayern', 'PSG', 'Inter', 'Real Madrid', 'Man City', 'Dortmund']}
PLAYERS = {'VL': ['Văn Quyết', 'Quang Hải', 'Tiến Linh', 'Hùng Dũng', 'Văn Toàn', 'Công Phượng'],
           '': ['Rashford', 'Salah', 'Saka', 'Haaland', 'Vinicius', 'Lewandowski', 'Kane', 'Mbappe']}
LEAGUE_NO = {l[1]: n for n, l in enumerate(LEAGUES)}

def league_key(q):
    k = q.get('key', '')
    return k if k in TEAMS else 'EPL'

def fixtures(key, coming):
    """[(match key, date, home, away, score)] for a league: 3 coming or 3 recent matches."""
    t, n = TEAMS[key], LEAGUE_NO[key]
    out = []
    for k in range(3):
        d = today() + datetime.timedelta(days=(k + 1) if coming else -(k + 1))
        mk = '%d%d%02d' % (9 if coming else 8, n, k + 1)
        r = rng('match', mk, d)
        h, a = t[(2 * k + n) % 6], t[(2 * k + n + 1) % 6]
        out.append((mk, d, h, a, '' if coming else '%d-%d' % (r.randrange(4), r.randrange(3))))
    return out

def football_league(q, host):
    return doc('r', [R('l', 'n k s c e', *l) for l in LEAGUES])

def football_coming(q, host):
    key = league_key(q)
    return X('r', X('h', 'Lịch thi đấu ' + key), X('t', *[R('m', 'd a b k', '%02d/%02d %s' % (d.day, d.month, ['19:00', '21:00', '02:00'][i]), h, a, mk)
                                                        for i, (mk, d, h, a, s) in enumerate(fixtures(key, True))]))

def football_recent(q, host):
    key = league_key(q)
    return X('r', X('h', 'Kết quả ' + key), X('t', *[R('m', 'd a b s k', '%02d/%02d' % (d.day, d.month), h, a, s, mk)
                                                    for mk, d, h, a, s in fixtures(key, False)]))

def football_standing(q, host):
    key = league_key(q)
    r = rng('bxh', key, today())
    pts = sorted((r.randrange(20, 70) for _ in TEAMS[key]), reverse=True)
    return X('r', X('h', 'Bảng xếp hạng ' + key), X('t', *[R('m', 'p n q', i + 1, t, p) for i, (t, p) in enumerate(zip(TEAMS[key], pts))]))

def find_match(mk):
    for key in TEAMS:
        for m in fixtures(key, mk.startswith('9')):
            if m[0] == mk:
                return key, m
    return 'EPL', (mk, today(), 'Đội nhà', 'Đội khách', '1-1')

def football_bets(q, host):
    mk = q.get('key', '')
    r = rng('bet', mk)
    odds = lambda: '%.2f' % r.uniform(0.8, 1.05)
    line = ['%.2f|%s|%.2f' % (r.uniform(0.8, 1.05), r.choice(['0', '0.25', '0.5', '0.75', '1']), r.uniform(0.8, 1.05)),
            '%s|%s|%s' % (r.choice(['2', '2.25', '2.5', '2.75', '3']), odds(), odds()),
            '%.2f|%.2f|%.2f' % (r.uniform(1.5, 3), r.uniform(2.8, 3.6), r.uniform(2, 5))]
    return X('r', X('h', 'Tỷ lệ trận ' + mk), X('t', R('m', 'x v', mk, '|'.join(line))))

def football_events(q, host):
    mk = q.get('key', '')
    key, (_, d, h, a, score) = find_match(mk)
    r = rng('ev', mk)
    players = PLAYERS['VL' if key == 'VL' else '']
    goals = [int(x) for x in score.split('-')] if '-' in score else [1, 1]
    ev = [(r.randrange(1, 91), team, '(G)') for team, n in ((h, goals[0]), (a, goals[1])) for _ in range(n)]
    ev += [(r.randrange(1, 91), r.choice([h, a]), r.choice(['(Y)', '(Y)', '(R)', '(S)'])) for _ in range(3)]
    rows = [R('v', 'a c m p', t, c, "%d'" % m, players[(sum(map(ord, t)) + r.randrange(2)) % len(players)])
            for m, t, c in sorted(ev)]
    p = 50 + r.randrange(-10, 11)
    stats = 'Trận %s ngày %s: %s %s %s\nKiểm soát bóng %d%% - %d%%\nSút trúng đích %d - %d' % (
        mk, dmy(d), h, score, a, p, 100 - p, r.randrange(2, 9), r.randrange(1, 8))
    return X('r', X('i', X('s', clean(stats))), X('e', *rows))

TIPS = [('71', 'MU - Chelsea', '19:00'), ('72', 'Real Madrid - Barcelona', '02:00'),
        ('73', 'Hà Nội FC - HAGL', '18:00'), ('74', 'Bayern - PSG', '02:45')]

def tip_list(q, host):
    return doc('r', [R('t', 'i n h', *t) for t in TIPS])

def tip_content(q, host):
    tid = q.get('TipID', '')
    t = dict((i, (n, h)) for i, n, h in TIPS).get(tid) or ('Trận đấu', '')
    home = t[0].split(' - ')[0]
    return X('r', X('c', clean('Tip %s: %s (%s)\nChọn %s thắng kèo châu Á 0.5, tài 2.5 bàn.\nĐộ tin cậy: %d%%'
                               % (tid, t[0], t[1], home, 60 + rng('tip', tid).randrange(30)))))

# ---------------------------------------------------------------- music

SONG_CATS = {'1': 'Nhạc trẻ', '2': 'Nhạc trữ tình', '3': 'Nhạc quê hương'}
ALBUM_NAMES = ['Mùa hè rực rỡ', 'Tình ca', 'Giai điệu xưa', 'Những bài hay nhất']
SONG_NAMES = ['Hoa nở không màu', 'Để Mị nói cho mà nghe', 'Người lạ ơi', 'Chiều nay không có mưa bay',
              'Về quê', 'Mùa xuân đầu tiên', 'Lý cây đa', 'Bèo dạt mây trôi']
SONG_ALBUMS = {'%d%d' % (10 + int(c), k + 1): (c, n) for c in SONG_CATS for k, n in enumerate(ALBUM_NAMES[:3])}

def song_category(q, host):
    return doc('list', [R('c', 'id name', i, n) for i, n in SONG_CATS.items()])

def song_album(q, host):
    c = q.get('CategoryID') if q.get('CategoryID') in SONG_CATS else '1'
    return doc('list', [R('a', 'id name code', a, '%s %s (album %s)' % (n, SONG_CATS[c].lower(), a), 'AL' + a)
                        for a, (cc, n) in SONG_ALBUMS.items() if cc == c])

def song_file(sid):
    return MEDIA + 's%s.mid' % sid

def songs(album):
    rows = []
    for k in range(5):
        sid = '%s%d' % (album, k + 1)
        rows.append(R('s', 'id title x code size file', sid, '%s (bài %s)' % (SONG_NAMES[(int(album) + k) % 8], sid),
                      '', 'S' + sid, max(1, len(midi(sid)) // 1000), song_file(sid)))
    return doc('list', rows)

# ---------------------------------------------------------------- games, apps

GAME_CATS = {'201': 'Hành động', '202': 'Trí tuệ', '203': 'Thể thao', '204': 'Đua xe'}
GAME_NAMES = ['Chiến binh', 'Bắn máy bay', 'Cờ tướng', 'Sudoku', 'Bóng đá', 'Đua xe', 'Kim cương', 'Rắn săn mồi']

def game_album(q, host):
    return doc('list', [R('c', 'id name', i, n) for i, n in GAME_CATS.items()])

def game_name(gid):
    return '%s %s' % (GAME_NAMES[int(gid) % 8 if gid.isdigit() else 0], gid)

def games(q, host):
    c = q.get('AlbumID') if q.get('AlbumID') in GAME_CATS else '201'
    rows = []
    for k in range(8):
        gid = '%s%d' % (c[1:], k + 1)
        rows.append(R('g', 'id title icon x code code2', gid, game_name(gid), img('g' + gid, 45, 45), '', 'G' + gid, 'G' + gid))
    return doc('list', rows)

APPS = [('3001', 'Từ điển Anh-Việt', 'TUDIEN'), ('3002', 'Lịch vạn niên', 'LICH'), ('3003', 'Opera Mini', 'OPERA'),
        ('3004', 'Chat Yahoo', 'YAHOO'), ('3005', 'Bản đồ Việt Nam', 'BANDO'), ('3006', 'Đọc truyện', 'DOCTRUYEN')]

def apps():
    return doc('list', [R('a', 'id title icon x y name', i, n, img('a' + i, 45, 45), '', '', c) for i, n, c in APPS])

def game_detail(q, host):   # also the app detail: AppScreen asks GameDetail.xml?GameID=<app id>
    gid = q.get('GameID') or '2011'
    app = dict((i, (n, c)) for i, n, c in APPS).get(gid)
    if app:
        return doc('list', [R('a', 'id title img text code', gid, app[0], img('a%s_shot' % gid, 176, 144),
                              '%s (ứng dụng %s). Dung lượng %d KB, chạy trên máy hỗ trợ Java MIDP 2.0.'
                              % (app[0], gid, 80 + int(gid) % 7 * 20), app[1])])
    return doc('list', [R('g', 'id title img text code', gid, game_name(gid), img('g%s_shot' % gid, 176, 144),
                          'Game %s (mã %s). Đồ họa đẹp, điều khiển bằng phím số. Dung lượng %d KB.'
                          % (game_name(gid), gid, 100 + sum(map(ord, gid)) % 9 * 15), 'G' + gid)])

# ---------------------------------------------------------------- images, video

IMG_CATS = {'401': 'Phong cảnh', '402': 'Hoa', '403': 'Động vật'}
IMG_ALBUMS = ['Biển xanh', 'Núi rừng', 'Thành phố', 'Mùa thu']

def image_category(q, host):
    return doc('list', [R('c', 'id name', i, n) for i, n in IMG_CATS.items()])

def image_album(q, host):
    c = q.get('CategoryID') if q.get('CategoryID') in IMG_CATS else '401'
    return doc('list', [R('a', 'id name code', '%s%d' % (c, k + 1), '%s - %s (album %s%d)' % (IMG_CATS[c], n, c, k + 1),
                          'HA%s%d' % (c, k + 1)) for k, n in enumerate(IMG_ALBUMS)])

def images(album):
    rows = []
    for k in range(0 if album.endswith('4') else 12):   # each category's fourth album has no images yet
        iid = '%s%02d' % (album, k + 1)
        rows.append(R('i', 'id title thumb s m l code', iid, 'H' + iid, img('i' + iid, 60, 60), img('i%s_s' % iid, 160, 120),
                      img('i%s_m' % iid, 176, 176), img('i%s_l' % iid, 240, 300), 'H' + iid))
    return doc('list', rows)

def image_list(q, host):
    a = q.get('AlbumID', '')
    return images(a if len(a) == 4 and a[:3] in IMG_CATS else '4011')

VIDEO_ALBUMS = {'501': 'Clip hài', '502': 'Ca nhạc', '503': 'Thể thao'}

def video_album(q, host):
    return doc('list', [R('a', 'id name', i, n) for i, n in VIDEO_ALBUMS.items()])

def video_title(vid):
    return '%s %s' % (VIDEO_ALBUMS.get(vid[:3], 'Clip'), vid)

def video(q, host):
    a = q.get('AlbumID') if q.get('AlbumID') in VIDEO_ALBUMS else '501'
    return doc('list', [R('v', 'id title thumb x code', '%s%d' % (a, k + 1), video_title('%s%d' % (a, k + 1)),
                          img('v%s%d' % (a, k + 1), 45, 45), '', 'C%s%d' % (a, k + 1)) for k in range(8)])

def video_detail(q, host):
    v = q.get('VideoID') or '5011'
    return doc('list', [R('v', 'id title img x text code', v, video_title(v), img('v%s_prev' % v, 176, 144), '',
                          'Clip %s: thời lượng %d giây, định dạng 3GP, dung lượng %d KB.'
                          % (video_title(v), 20 + sum(map(ord, v)) % 60, 150 + sum(map(ord, v)) % 200), 'C' + v)])

def list_all_files(q, host):
    a = q.get('AlbumID', '')
    if a == '2002':
        return apps()
    if a in GAME_CATS:
        return games(q, host)
    if len(a) == 4 and a[:3] in IMG_CATS:
        return images(a)
    return songs(a if a in SONG_ALBUMS else next(iter(SONG_ALBUMS)))

# ---------------------------------------------------------------- friends

FRIEND_FIELDS = 'name gender year prov intro hobby crit phone yahoo'
_friends_lock = threading.Lock()
USERS = {}   # UserName -> [9 fields]
for _u, _row in [('lan90', 'Lan|Nữ|1990|Ha Noi|Vui vẻ, thích đi du lịch|Đọc sách|Chân thành|0912345678|lan90'),
                 ('minh88', 'Minh|Nam|1988|Tp HCM|Hiền, ít nói|Bóng đá|Dễ thương|0987654321|minh88'),
                 ('hoa92', 'Hoa|Nữ|1992|Da Nang|Thích nấu ăn|Nghe nhạc|Hiểu biết|0905111222|hoa_92'),
                 ('tuan85', 'Tuấn|Nam|1985|Hai Phong|Kỹ sư phần mềm|Chơi game|Nhẹ nhàng|0936222333|tuan85'),
                 ('mai95', 'Mai|Nữ|1995|Hue|Sinh viên năm cuối|Xem phim|Vui tính|0914333444|maimai95'),
                 ('hung80', 'Hùng|Nam|1980|Can Tho|Kinh doanh tự do|Câu cá|Chung thủy|0918444555|hung80'),
                 ('thu87', 'Thu|Nữ|1987|Nha Trang|Giáo viên tiểu học|Đi biển|Tốt bụng|0983555666|thu_87'),
                 ('nam93', 'Nam|Nam|1993|Nghe An|Thích thể thao|Chạy bộ|Chăm chỉ|0977666777|nam93'),
                 ('linh91', 'Linh|Nữ|1991|Quang Ninh|Nhân viên văn phòng|Yoga|Trưởng thành|0946777888|linh91'),
                 ('duc89', 'Đức|Nam|1989|Thanh Hoa|Bác sĩ|Đọc báo|Dịu dàng|0965888999|duc89')]:
    USERS[_u] = _row.split('|')

def friend_list(q, host):
    with _friends_lock:
        people = list(USERS.values())
    g, y0, y1, prov = q.get('Gender'), q.get('FromYear', ''), q.get('ToYear', ''), q.get('Province', '')
    def year(p):
        return int(p[2]) if p[2].isdigit() else 0
    if g in ('0', '1'):
        people = [p for p in people if (p[1] == 'Nam') == (g == '1')]
    if y0.isdigit():
        people = [p for p in people if year(p) >= int(y0)]
    if y1.isdigit():
        people = [p for p in people if year(p) <= int(y1)]
    if prov:
        people = [p for p in people if p[3].lower() == prov.lower()]
    return doc('list', [R('p', FRIEND_FIELDS, *p) for p in people])

def check_user(q, host):
    with _friends_lock:
        ok = q.get('UserName', '').strip() in USERS
    return X('r', X('ok', '1' if ok else '0'))

def friend_register(q, host, form):
    user = form.get('UserName', '').strip()
    if not user:
        return X('r', X('status', '1'), X('msg', 'Thiếu tên đăng nhập'))
    row = [form.get('FullName', ''), 'Nam' if form.get('Gender') == '1' else 'Nữ', form.get('Year', ''), form.get('Province', ''),
           form.get('AboutMe', ''), form.get('Hobby', ''), form.get('Requirement', ''), form.get('PhoneNumber', ''), form.get('Yahoo', '')]
    with _friends_lock:
        if user in USERS:
            return X('r', X('status', '1'), X('msg', 'Tên đăng nhập đã tồn tại'))
        USERS[user] = [clean(v).replace('\n', ' ') for v in row]
    return X('r', X('status', '0'), X('msg', 'OK'))

# ---------------------------------------------------------------- routing and wire

ROUTES = {
    'cpinfo.php': cpinfo, 'yupii_cp_1.xml': yupii_cp, 'Version.xml': version, 'Introduce.xml': introduce, 'service': ping,
    'NewsCategory.xml': news_category, 'NewsEvent.xml': news_event, 'NewsHeader.xml': news_header,
    'NewsContent.xml': news_content,
    'ProvinceList.xml': province_list, 'TodayResult.xml': today_result, 'Province.xml': province,
    'ViewLoto.xml': view_loto, 'GetNumber.xml': get_number,
    'StoryCategory.xml': story_category, 'StoryHeader.xml': story_header, 'StoryContent.xml': story_content,
    'GoldPrice.xml': gold_price, 'Currency.xml': currency, 'StockHeader.xml': stock_header, 'Stock.xml': stock,
    'NewStock.xml': new_stock,
    'TipList.xml': tip_list, 'TipContent.xml': tip_content, 'AdviseCategory.xml': advise_category,
    'AdviseHeader.xml': advise_header, 'AdviseContent.xml': advise_content,
    'FootballLeague.xml': football_league, 'FootballComing.xml': football_coming, 'FootballRecent.xml': football_recent,
    'FootballStanding.xml': football_standing, 'FootballBets.xml': football_bets, 'FootballEvents.xml': football_events,
    'SongCategory.xml': song_category, 'SongAlbum.xml': song_album, 'ListAllFilesInAlbum.xml': list_all_files,
    'GameAlbum.xml': game_album, 'Game.xml': games, 'GameDetail.xml': game_detail,
    'ImageCategory.xml': image_category, 'ImageAlbum.xml': image_album, 'Image.xml': image_list,
    'VideoAlbum.xml': video_album, 'Video.xml': video, 'VideoDetail.xml': video_detail,
    'FriendList.xml': friend_list, 'CheckUser.xml': check_user,
}

def parse_frame(text):
    """RequestEncoder payload -> (url, method, req, {param: value})."""
    head, params = {}, {}
    lines = text.split('\n')
    for i, line in enumerate(lines):
        k, _, v = line.partition(':')
        if k == 'par':
            for p in [v] + lines[i + 1:]:
                pk, _, pv = p.partition(':')
                if pk:
                    params[pk.strip()] = pv.strip()
            break
        head[k] = v
    return head.get('url', ''), head.get('method', 'GET'), head.get('req', ''), params

def split_url(url):
    """'http://host/a/b/Name.xml?x=1&y=2' -> (host, 'Name.xml', {x, y})."""
    rest = url.split('://', 1)[-1]
    path, _, query = rest.partition('?')
    host, _, path = path.partition('/')
    q = {}
    for part in query.split('&'):
        if part:
            k, _, v = part.partition('=')
            q[unquote(k)] = unquote(v).strip()
    return host, path.rsplit('/', 1)[-1], q

def parse_form(body):
    form = {}
    for part in body.split('&'):
        if part:
            k, _, v = part.partition('=')
            form[unquote_plus(k)] = unquote_plus(v, errors='replace')
    return form

def answer(url, method, req):
    """Body bytes for one request; b'' for an unknown URL."""
    host, name, q = split_url(url)
    low = name.lower()
    if low.endswith(('.png', '.gif', '.jpg', '.jpeg')):
        return image_for(name)
    if low.endswith(('.mid', '.midi')) or re.fullmatch(r'[sS]\d+', name):
        return midi(re.sub(r'\D', '', name) or name)
    if name == 'FriendRegister.xml':
        return friend_register(q, host, parse_form(req if req != 'null' else '')).encode('utf-8')
    fn = ROUTES.get(name)
    return fn(q, host).encode('utf-8') if fn else b''

def read_exact(sock, n):
    buf = b''
    while len(buf) < n:
        part = sock.recv(n - len(buf))
        if not part:
            return None
        buf += part
    return buf

class Handler(socketserver.BaseRequestHandler):
    def handle(self):
        sock = self.request
        try:
            while True:
                head = read_exact(sock, 6)
                if head is None:
                    return
                payload = read_exact(sock, struct.unpack('>I', head[2:6])[0])
                if payload is None:
                    return
                url, method, req, params = parse_frame(payload.decode('utf-8', 'replace'))
                try:
                    body = answer(url, method, req)
                except Exception as e:   # a bug here must not close the app's only socket
                    log('error %s: %r' % (url, e))
                    body = b''
                zipped = body and 'gzip' in params.get('Accept-Encoding', '').lower()
                if zipped:
                    body = gzip.compress(body)
                log('%s %s -> %d%s' % (method, url, len(body), ' gz' if zipped else ''))
                sock.sendall(b'\x10\x01' + struct.pack('>I', len(body)) + body)   # header and body in one write
        except (ConnectionError, OSError):
            return   # the client went away mid-reply (a stopped song): nothing to do

def log(msg):
    sys.stderr.write('[gateway] %s\n' % msg)
    sys.stderr.flush()

class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True

def main():
    address = sys.argv[1] if len(sys.argv) > 1 else '127.0.0.1'
    with Server((address, 5555), Handler) as srv:
        log('listening on %s:5555' % address)
        try:
            srv.serve_forever()
        except KeyboardInterrupt:
            pass

if __name__ == '__main__':
    main()
