/*
 * Decodes a QR code from a bitmap. The bitmap is wrapped in BitmapLuminanceSource, binarized by
 * ZXing's HybridBinarizer and read by QRCodeReader with a UTF-8 character-set hint. The passed
 * bitmap is recycled during the call.
 */
package com.cy.browser.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

public class QrCodeDecoder {

    public static Result decode(Bitmap src){

        //二维码包含信息的一些描述，比如 utf-8
        Hashtable<DecodeHintType,Object> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        //调用我们自定义的 BitmapLuminanceSource
        BitmapLuminanceSource source = new BitmapLuminanceSource(src);
        //二进制位图数据
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        //二维码读取器（通过内部来获取图像数据进行读取解析）
        com.google.zxing.qrcode.QRCodeReader qrCodeReader = new com.google.zxing.qrcode.QRCodeReader();
        // Stays null when no code is found or the checksum or format check fails. Those exceptions
        // are only printed, so callers must check for null.
        Result result = null;
        try {
            result = qrCodeReader.decode(binaryBitmap, hints);

        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return  result;
    }

}
