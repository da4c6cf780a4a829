package net.dortatra.sz.p2p;

public interface P2PEventCallback {
	public void onP2pCallBack(int type, String json);
}
