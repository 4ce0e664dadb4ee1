/*
 * Stand-in for the Google AdMob SDK's (obfuscated) ad request class com.google.ads.ai. The ads are
 * not rebuilt: this request carries nothing; AdView.a(ai) only shows a plain placeholder banner.
 */
package com.google.ads;

public class ai {
	public ai() {
	}
}
