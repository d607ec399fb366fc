// Stand-in for UMP's ConsentInformation.OnConsentInfoUpdateFailureListener
// (com.google.android.ump.ConsentInformation.OnConsentInfoUpdateFailureListener), imported here as
// consent.a_2: e() is called when a consent-information update failed.
package consent;

public interface a_2 {
    void e();
}
