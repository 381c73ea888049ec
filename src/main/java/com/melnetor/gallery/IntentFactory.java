/*
 * Builds an Intent for a content value of type T.
 */
package com.melnetor.gallery;

import android.content.Intent;

public interface IntentFactory<T> {

	public Intent createIntent(T content);
}
