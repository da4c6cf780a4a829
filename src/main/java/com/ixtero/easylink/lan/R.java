package com.ixtero.easylink.lan;

public final class R {
	private R() {
	}
}
