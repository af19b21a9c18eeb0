/*
 * Shows search results as person cards and opens a contact view for the selected one. onEvent
 * turns each row's nine fields into a PersonCard. onCall hands the selected card's name, text,
 * note and contact to ContactInfoScreen and shows it with this screen as parent. The left soft key
 * forwards key -16 to the list, and the right one returns to FriendSearch.
 */
package net.norvovo;

import java.util.Vector;

import net.norvovo.controller.navigation.Navigator;
import unnamed.CardListScreen;
import unnamed.MenuCommand;
import unnamed.Payload2;
import unnamed.PersonCard;
import unnamed.PropertyMap;
import unnamed.TaggedText;

public final class ResultScreen extends CardListScreen {

    private static ResultScreen instance;

    private ResultScreen() {
        super.setLeftAction(new MenuCommand(0, "Chi tiết"));
        super.setRightAction(new MenuCommand(2, "Trở lại"));
        this.setTitle("Kết quả");
    }

    protected final void layoutRows() {
        // Integer division drops partial rows: a 230-pixel view with 40-pixel rows gives 5.
        this.rowCount = this.list.getViewHeight() / PersonCard.getRowHeight();
    }

    public final void handleCommand(final Payload2 event) {
        if (event.getValue() instanceof MenuCommand) {
            if (((MenuCommand) event.getValue()).getId() == 0) {
                this.list.handleKey(-16);
            } else if (((MenuCommand) event.getValue()).getId() == 2) {
                Navigator.getInstance().show(FriendSearch.getInstance());
            }
        }
    }

    public static ResultScreen getInstance() {
        if (instance == null) {
            instance = new ResultScreen();
        }
        return instance;
    }

    public final void onEvent(final PropertyMap data) {
        Vector cards = new Vector();

        try {
            int n = data.size();

            for (int i = 0; i < n; ++i) {
                TaggedText personData = data.tagAt(i);

                // A null row ends reading; the cards already built are kept.
                if (personData == null) {
                    break;
                }

                String callingName = personData.tagAt(0).getPlainText();
                String personName = personData.tagAt(1).getPlainText();
                String city = personData.tagAt(2).getPlainText();
                String area = personData.tagAt(3).getPlainText();
                String homeNumber = personData.tagAt(4).getPlainText();
                String businessNumber = personData.tagAt(5).getPlainText();
                String cellNumber1 = personData.tagAt(6).getPlainText();
                String cellNumber2 = personData.tagAt(7).getPlainText();
                String cellNumber3 = personData.tagAt(8).getPlainText();

                // Each card gets an empty first argument, followed by fields 0 to 8 in order.
                PersonCard card = new PersonCard("", callingName, personName, city, area, homeNumber, businessNumber, cellNumber1, cellNumber2, cellNumber3);
                cards.addElement(card);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setItems runs outside the try, so cards built before a failure are still shown, and an
        // empty vector is set if the first row fails.
        this.setItems(cards);
    }

    public final void onCall(final String name, final Object[] args) {
        if (name.equals("Item_Select")) {
            PersonCard item = (PersonCard) this.list.currentItem;

            ContactInfoScreen screen = (ContactInfoScreen) ContactInfoScreen.getInstance();
            screen.setHeaderAndText(item.getPersonName(), item.toString());
            screen.setContactInfo(item.getNote(), item.getContact());

            screen.setParent(this);
            Navigator.getInstance().show(screen);
        }
    }

}
