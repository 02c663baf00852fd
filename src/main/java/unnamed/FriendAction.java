package unnamed;

/** Asks the server about the friend; it answers with a message. */
public final class FriendAction implements InputListener {
    private MainMenu menu;
    private int friendId;

    FriendAction(MainMenu menu, int friendId) {
        this.menu = menu;
        this.friendId = friendId;
    }

    public final void perform() {
        NetworkManager.getInstance().sendShort(NetworkManager.FRIEND_INFO, friendId);
    }
}
