package com.galsanix.lovebama;

public final class R {
	public static final class styleable {
		public static final int[] RoundProgressBar = { 0x7f010000, 0x7f010001,
				0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
				0x7f010007 };
	}
}
