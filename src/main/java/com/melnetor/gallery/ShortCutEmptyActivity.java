/*
 * An activity that closes itself immediately on creation, showing nothing.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.os.Bundle;

public class ShortCutEmptyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
