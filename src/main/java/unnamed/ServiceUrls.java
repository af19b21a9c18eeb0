/*
 * Holds a service URL with a display name, and offers static builders that put caller-supplied
 * identifiers into fixed portal service URLs.
 */
package unnamed;

public class ServiceUrls {

  public String url;

  public String name;



  public ServiceUrls(String url, String name) {
    this.url = url;
    this.name = name;
  }

 
  public static String buildStockUrl(String stockId, String date) {
    String template = "http://wap.portal.example/webportal/service/Stock.xml?StockID={0}&Date={1}";
    // The stock id replaces the {0} placeholder and the date replaces {1}.
    return Option.replaceAll(Option.replaceAll(template, "{0}", stockId), "{1}", date);
  }


  public static String buildGameDetailUrl(String gameId) {
    StringBuffer buf = new StringBuffer();
    buf.append("http://wap.portal.example/webportal/service/GameDetail.xml?GameID=");
    buf.append(gameId);
    return buf.toString();
  }

  public ServiceUrls() {
    super();
    
    
  }
}
