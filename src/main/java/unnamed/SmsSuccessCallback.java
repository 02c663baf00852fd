package unnamed;

/** The nick SMS went out; the server changes the nick once it is paid. */
public final class SmsSuccessCallback implements InputListener {
    private PacketDispatcher dispatcher;

    SmsSuccessCallback(PacketDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public final void perform() {
        dispatcher.refreshBag();
        GameState.showMessage("Đã gửi tin nhắn, xin chờ nick được đổi.", false);
    }
}
