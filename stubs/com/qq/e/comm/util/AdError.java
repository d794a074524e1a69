// Stand-in for the closed Tencent GDT ad SDK (com.qq.e): an ad error, named only as a callback type.
package com.qq.e.comm.util;

public class AdError {
}
