// Stand-in for the closed adblock engine library (org.adblockplus.libadblockplus): holds where the
// engine's native library lies. The stand-in's engine is plain Java and loads no native library,
// but the app checks the file is there before starting adblock.
package org.adblockplus.libadblockplus;

public class HttpClient {
    public static String soUrl;
}
