// The app's own radio station (absent from the first commit): one row of the radio directory
// (/json/stations/search) or of the stored ex-YU list: name, stream URL, country, comma-separated
// tags, codec and bitrate in kbit/s (0 when unknown).
package app.ui;

public final class RadioStation extends StationMatch {
    public final String country;
    public final String tags;
    public final String codec;
    public final int bitrate;

    public RadioStation(String name, String url, String country, String tags, String codec, int bitrate) {
        super(name, url);
        this.country = country;
        this.tags = tags;
        this.codec = codec;
        this.bitrate = bitrate;
    }
}
