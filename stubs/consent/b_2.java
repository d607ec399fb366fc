// Stand-in for UMP's ConsentInformation.OnConsentInfoUpdateSuccessListener
// (com.google.android.ump.ConsentInformation.OnConsentInfoUpdateSuccessListener), imported here as
// consent.b_2: f() is called when a consent-information update has finished.
package consent;

public interface b_2 {
    void f();
}
