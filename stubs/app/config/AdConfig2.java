// Stand-in for the InMobi SDK's ad configuration (renamed app.config.AdConfig2) that the copied
// app.ads.model.AdConfigProvider exposes. No ad network is configured here, so it carries nothing.
package app.config;

public class AdConfig2 {
}
