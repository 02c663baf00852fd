package unnamed;

/** The nick SMS could not be sent: nothing is paid. */
public final class SmsFailureCallback implements InputListener {
    private PacketDispatcher dispatcher;

    SmsFailureCallback(PacketDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public final void perform() {
        dispatcher.refreshShop();
        GameState.showMessage("Không gửi được tin nhắn, chưa mua được nick.", false);
    }
}
