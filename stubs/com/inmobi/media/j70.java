// Stand-in for an InMobi SDK internal class (obfuscated com.inmobi.media.j70), used only as a
// type by the first-commit copies of InMobi code (app.dispatch2 lambdas and the InMobi kinds of
// the app's dispatch classes).
package com.inmobi.media;

public class j70 {
}
