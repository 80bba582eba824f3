// Stand-in for the ad service's banner view: no ad service is reached here, so it shows nothing
// and its life-cycle calls do nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class AdView {
	public AdView(Context context) {}
	public void resume() {}
	public void pause() {}
	public void destroy() {}
}
