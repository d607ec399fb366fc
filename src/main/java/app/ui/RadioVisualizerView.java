/*
 * Draws an animated radio screen in one of ten skins: a background, a title block, the station
 * name, and a skin-specific animation. Every visual is driven by uptime-based time and a synthetic
 * music level built from sine waves, not from audio data. While playing is true, each frame
 * schedules the next one, so the animation keeps running until playback stops or the view has no
 * size. The setters change the skin, station, playing state or lite mode and request a redraw;
 * lite mode lowers element counts and the frame rate.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.View;

import java.util.Random;

import pe.allerix.iptv.RadioPlayerActivity;

public final class RadioVisualizerView extends View {
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The fixed seed makes the bar seeds identical every time the view is created.
	 */
	public final Random random = new Random(4041L);
	/**
	 * These are per-element offsets in [0,1). Skin 8 indexes up to 80 of them, which matches this
	 * length.
	 */
	public final float[] bars = new float[80];
	public int skin = 0;
	public boolean playing = true;
	public boolean lite = false;
	public String title = "Radio";

	public RadioVisualizerView(RadioPlayerActivity context) {
		super(context);
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		for (int i = 0; i < bars.length; i++) bars[i] = random.nextFloat();
	}

	/**
	 * The hue wraps into [0,1) before scaling to degrees, including negative input: -0.25 becomes
	 * 0.75, which is 270 degrees.
	 */
	public static int hueToColor(float hue) {
		float h = hue % 1f;
		if (h < 0f) h += 1f;
		return Color.HSVToColor(new float[]{h * 360f, 0.85f, 1f});
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		// Returning here also skips the redraw scheduled at the end, so the animation pauses until
		// something invalidates the view.
		if (w <= 0 || h <= 0) return;
		canvas.drawColor(Color.rgb(4, 5, 10));
		float t = SystemClock.uptimeMillis() / 1000f;
		// This is a fake level clamped to [0,1]; at t = 0 it is 0.5, and while paused it is fixed
		// at 0.08.
		float music = playing ? Math.max(0f, Math.min(1f, 0.5f + 0.5f * (float) Math.sin(t * 8.5f) + 0.18f * (float) Math.sin(t * 8.5f * 2.37f))) : 0.08f;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.create("sans", Typeface.BOLD));
		paint.setTextSize(Math.max(18f, w * 0.037f));
		paint.setColor(hueToColor(t * 0.06f));
		// Title alpha follows the music level, ranging from 175 to 255.
		paint.setAlpha(175 + (int) (80 * music));
		canvas.drawText("NOVA STREAM", w * 0.52f, h * 0.13f, paint);
		paint.setTextSize(Math.max(9f, w * 0.016f));
		paint.setColor(Color.LTGRAY);
		paint.setAlpha(220);
		canvas.drawText("AI MEDIA PLAYER", w * 0.52f, h * 0.18f, paint);
		paint.setTextSize(Math.max(10f, w * 0.019f));
		paint.setColor(Color.WHITE);
		paint.setAlpha(235);
		// Titles longer than 40 characters are cut to 40 and given an ellipsis.
		String label = title.length() > 40 ? title.substring(0, 40) + "…" : title;
		canvas.drawText(label, w * 0.52f, h * 0.94f, paint);
		// setSkin keeps the value in 0 to 9, so the default branch draws skin 9.
		switch (skin) {
			case 0: drawWaveBars(canvas, w, h, t, music, false); break;
			case 1: { // Neon ring
				float cx = w * 0.53f, cy = h * 0.54f, r = Math.min(w, h) * 0.21f;
				int n = lite ? 34 : 64;
				paint.setStrokeWidth(lite ? 4f : 6f);
				for (int i = 0; i < n; i++) {
					double a = Math.PI * 2.0 * i / n;
					// Spoke length stays between 25% and 100% of 0.45r, further scaled by 0.4 to
					// 1.0 from the music level.
					float len = r * 0.45f * (0.25f + 0.75f * Math.abs((float) Math.sin(t * 2.3 + i * 0.33)) * (0.4f + music * 0.6f));
					paint.setColor(hueToColor(t * 0.03f + i / (float) n));
					paint.setAlpha(220);
					canvas.drawLine(cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r, cx + (float) Math.cos(a) * (r + len), cy + (float) Math.sin(a) * (r + len), paint);
				}
				// The style returns to FILL because the other skins and helpers draw with fill.
				paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(3f); paint.setColor(Color.CYAN); canvas.drawCircle(cx, cy, r * 0.72f, paint); paint.setStyle(Paint.Style.FILL);
				break;
			}
			case 2: { // Retro VU
				for (int side = 0; side < 2; side++) {
					float cx = w * (side == 0 ? 0.12f : 0.55f), vw = w * 0.33f, vh = h * 0.44f, top = h * 0.34f;
					paint.setColor(Color.rgb(35, 25, 18)); canvas.drawRoundRect(cx, top, cx + vw, top + vh, 16, 16, paint);
					paint.setColor(Color.rgb(255, 205, 110)); canvas.drawRoundRect(cx + 5, top + 5, cx + vw - 5, top + vh - 5, 12, 12, paint);
					// Needle angle runs from about -28 degrees at music 0 to about 59 degrees at
					// music 1. Canvas y grows downward, so positive angles turn clockwise.
					float bx = cx + vw / 2f, by = (top + vh) * 0.93f, deg = -64f + (0.28f + 0.68f * music) * 128f; paint.setStrokeWidth(5f); paint.setColor(Color.rgb(65, 35, 20));
					canvas.drawLine(bx, by, bx + w * 0.12f * (float) Math.cos(Math.toRadians(deg)), by + w * 0.12f * (float) Math.sin(Math.toRadians(deg)), paint);
					paint.setTextSize(w * 0.027f); paint.setColor(Color.rgb(40, 25, 15)); paint.setTextAlign(Paint.Align.CENTER); canvas.drawText("VU", bx, top + h * 0.11f, paint);
				}
				break;
			}
			case 3: drawWaveLines(canvas, w, h, t, music); break;
			case 4: { // particle orb
				float cx = w * 0.54f, cy = h * 0.56f, r = Math.min(w, h) * 0.27f;
				paint.setColor(Color.rgb(20, 20, 24)); canvas.drawCircle(cx, cy, r * 1.18f, paint); paint.setColor(Color.rgb(8, 8, 10)); canvas.drawCircle(cx, cy, r, paint);
				paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(2f);
				// This draws seven concentric rings at r/8 through 7r/8, each slightly lighter
				// than the last.
				for (int i = 1; i < 8; i++) { paint.setColor(Color.rgb(40 + i * 5, 40 + i * 5, 45 + i * 4)); canvas.drawCircle(cx, cy, r * i / 8f, paint); }
				paint.setStyle(Paint.Style.FILL); paint.setColor(hueToColor(t * 0.04f)); canvas.drawCircle(cx, cy, r * 0.16f, paint);
				float x = cx + r * 0.48f * (float) Math.cos(t * 1.5), y = cy + r * 0.48f * (float) Math.sin(t * 1.5); paint.setColor(Color.WHITE); canvas.drawCircle(x, y, 5f + music * 7f, paint);
				break;
			}
			case 5: { // hologram scope
				float cx = w * 0.55f, cy = h * 0.55f, r = Math.min(w, h) * 0.24f;
				paint.setStyle(Paint.Style.STROKE);
				// Eight ovals share the same width, and their height grows by 0.08r each step.
				for (int i = 0; i < 8; i++) { paint.setStrokeWidth(i % 2 == 0 ? 2f : 1f); paint.setColor(hueToColor(t * 0.015f + i * 0.025f + 0.48f)); paint.setAlpha(150 + i * 10); canvas.drawOval(new RectF(cx - r, cy - r * (0.25f + i * 0.08f), cx + r, cy + r * (0.25f + i * 0.08f)), paint); }
				for (int i = 0; i < 16; i++) { double a = Math.PI * 2 * i / 16 + t * 0.55; float len = r * (0.65f + 0.2f * (float) Math.sin(t + i)); paint.setColor(hueToColor(t * 0.02f + i / 16f)); canvas.drawLine(cx, cy, cx + len * (float) Math.cos(a), cy + len * (float) Math.sin(a), paint); }
				paint.setStyle(Paint.Style.FILL); paint.setTextSize(w * 0.023f); paint.setTextAlign(Paint.Align.CENTER); paint.setColor(Color.CYAN); canvas.drawText("HOLOGRAM RADIO", cx, cy + 6, paint);
				break;
			}
			case 6: drawWaveBars(canvas, w, h, t, music, true); break;
			case 7: { // cassette-like reels
				float x = w * 0.2f, y = h * 0.33f, width = w * 0.66f, height = h * 0.42f;
				paint.setColor(Color.rgb(45, 40, 34)); canvas.drawRoundRect(x, y, x + width, y + height, 18, 18, paint);
				paint.setColor(Color.rgb(15, 15, 18)); canvas.drawRoundRect(x + 14, y + 18, x + width - 14, y + height - 20, 12, 12, paint);
				// The spoke angle's sign flips per side, so the two reels turn in opposite
				// directions.
				for (int side = 0; side < 2; side++) { float rx = side == 0 ? x + w * 0.17f : x + width - w * 0.17f, ry = y + height / 2f, radius = h * 0.11f; paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(7f); paint.setColor(hueToColor(t * 0.03f + 0.52f + side * 0.22f)); canvas.drawCircle(rx, ry, radius, paint); for (int i = 0; i < 6; i++) { double a = (side == 0 ? 1 : -1) * i * Math.PI / 3 + t * 3f; paint.setStrokeWidth(3f); canvas.drawLine(rx, ry, rx + radius * (float) Math.cos(a), ry + radius * (float) Math.sin(a), paint); } }
				paint.setStyle(Paint.Style.FILL);
				break;
			}
			case 8: { // pro blobs
				// Because 47 and 100 share no factor, (i*47)%100 spreads the blobs across the
				// width without repeats for the first 100 indices. n is at most 80, which stays
				// within bars.
				int n = lite ? 24 : 80; for (int i = 0; i < n; i++) { float px = w * ((i * 47) % 100) / 100f, py = h * 0.74f - (0.58f * music + 0.12f) * (float) Math.abs(Math.sin(t * 1.4 + i * 0.31 + bars[i])) * h * 0.6f, size = 2f + music * 7f * (0.2f + bars[i]); paint.setColor(hueToColor(t * 0.02f + bars[i])); paint.setAlpha(120 + (int) (bars[i] * 120)); canvas.drawCircle(px, py, size, paint); } drawWaveLines(canvas, w, h, t, music);
				break;
			}
			default: { // disco
				// The bar helper is given 66% of the height so its bars sit above the speaker
				// strip drawn here.
				float y = h * 0.74f; paint.setColor(Color.rgb(20, 20, 28)); canvas.drawRoundRect(w * 0.15f, y, w * 0.9f, h * 0.86f, 16, 16, paint); for (int i = 0; i < 2; i++) { float cx = i == 0 ? w * 0.34f : w * 0.72f; paint.setColor(Color.rgb(5, 5, 8)); canvas.drawCircle(cx, y + h * 0.06f, h * 0.075f, paint); paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(4f); paint.setColor(hueToColor(t * 0.05f + i * 0.45f)); canvas.drawCircle(cx, y + h * 0.06f, h * 0.06f, paint); paint.setStyle(Paint.Style.FILL); } drawWaveBars(canvas, w, (int) (h * 0.66f), t, music, true); break;
			}
		}
		// Frames come roughly every 32 ms, or 60 ms in lite mode. When paused no frame is queued,
		// and setPlaying(true) restarts the loop through invalidate.
		if (playing) postInvalidateDelayed(lite ? 60 : 32);
	}

	public void drawWaveBars(Canvas canvas, int w, int h, float t, float music, boolean rainbow) {
		// Each bar gets an equal slot between 8% and 96% of the width and fills 62% of its slot.
		int n = lite ? 14 : 24; float left = w * 0.08f, right = w * 0.96f, baseline = h * 0.82f, bw = (right - left) / n;
		// Energy ranges from 0.18 up to 1.0 (0.18 + 1 × 0.82), so a bar is at most 0.47h tall.
		for (int i = 0; i < n; i++) { float energy = 0.18f + (0.45f + 0.55f * music) * Math.abs((float) Math.sin(t * (2.0f + i * 0.025f) + i * 0.71f)) * 0.82f; float top = baseline - energy * h * 0.47f; paint.setColor(rainbow ? hueToColor(t * 0.04f + i / (float) n) : Color.rgb(30 + (i * 7) % 80, 120 + (i * 5) % 120, 255)); paint.setAlpha(220); float x = left + i * bw; canvas.drawRoundRect(x, top, x + bw * 0.62f, baseline, 5, 5, paint); }
	}

	public void drawWaveLines(Canvas canvas, int w, int h, float t, float music) {
		paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(lite ? 3f : 5f);
		// Each path samples every 8 px. Later lines get slightly smaller amplitude and a phase
		// shift, which layers the waves.
		for (int line = 0; line < (lite ? 3 : 7); line++) { Path path = new Path(); for (int x = 0; x < w; x += 8) { float y = h * 0.58f + h * (0.05f + music * 0.12f) * (1 - line * 0.08f) * (float) Math.sin(x * 0.018 + t * 2.7 + line * 0.42); if (x == 0) path.moveTo(x, y); else path.lineTo(x, y); } paint.setColor(hueToColor(t * 0.03f + line * 0.12f)); paint.setAlpha(180); canvas.drawPath(path, paint); }
		paint.setStyle(Paint.Style.FILL);
	}

	/**
	 * The double modulo maps any int into 0 to 9: -3 becomes 7 and 13 becomes 3.
	 */
	public void setSkin(int value) { skin = ((value % 10) + 10) % 10; invalidate(); }
	public int getSkin() { return skin; }
	/**
	 * A null station falls back to the default title.
	 */
	public void setStation(String value) { title = value == null ? "Radio" : value; invalidate(); }
	public void setPlaying(boolean value) { playing = value; invalidate(); }
	public void setLite(boolean value) { lite = value; invalidate(); }
}
