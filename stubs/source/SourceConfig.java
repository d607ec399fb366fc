// Stand-in for a Google Mobile Ads internal object that license.LicenseClient's kind-1 constructor keeps
// (imported there as source.SourceConfig); no member of it is used.
package source;

public interface SourceConfig {
}
