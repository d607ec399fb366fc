// Stand-in for the audio-focus owner inside Google Mobile Ads' copy of the Media3 player
// (com.google.android.gms.internal.ads.X2_2): an audio-focus listener.
package com.google.android.gms.internal.ads;

import android.media.AudioManager;

public interface X2_2 extends AudioManager.OnAudioFocusChangeListener {
}
