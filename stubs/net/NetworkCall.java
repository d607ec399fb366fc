// Stand-in for an InMobi network request (com.inmobi.media, obfuscated), imported here as net.NetworkCall;
// the app code only passes it on.
package net;

public class NetworkCall {
}
