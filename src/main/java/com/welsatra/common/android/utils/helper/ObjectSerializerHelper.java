/*
 * Measures, compresses and restores objects through Java serialization. compress and upcompress
 * work as a pair: compress writes the object through an ObjectOutputStream over a GZIP stream into
 * memory, and upcompress reads it back the same way. Failures do not throw: compress gives null
 * and upcompress gives an empty SimpleListContainer.
 */
package com.welsatra.common.android.utils.helper;

import com.welsatra.camera.open.resource.model.SimpleListContainer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class ObjectSerializerHelper {
  public static final LogObject LOG = new LogObject("njapp");

  /**
   * Returns the number of bytes needed to store the serialized object.
   */
  public static int sizeof(Object o) {
    ByteArrayOutputStream bytea = new ByteArrayOutputStream();
    try {
      ObjectOutputStream oos = new ObjectOutputStream(bytea);
      oos.writeObject(o);
      oos.flush();
      oos.close();
      byte[] output = bytea.toByteArray();
      return output.length;
    } catch (IOException e) {
      // An IOException reports a size of 0.
      return 0;
    }
  }
  public static byte[] compress(Object collection) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    try {
      GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
      ObjectOutputStream objectOutputStream = new ObjectOutputStream(gZIPOutputStream);
      objectOutputStream.writeObject(collection);
      // Closing the object stream also closes the GZIP stream, which then writes its trailer;
      // reading the buffer before this step would give an incomplete archive.
      objectOutputStream.close();
      byte[] bytes = byteArrayOutputStream.toByteArray();
      if (AppConfig.isDebug()) {
        LOG.info("getCompreesedBytes length " + bytes.length);
      }
      return bytes;
    } catch (IOException e) {
      LOG.warn(e);
      return null;
    }
  }

  public static Object upcompress(byte[] compressedBytes) {
    ByteArrayInputStream byteArrayIntputStrem = new ByteArrayInputStream(compressedBytes);
    try {
      GZIPInputStream gZIPIntputStream = new GZIPInputStream(byteArrayIntputStrem);
      ObjectInputStream objectIntputStream = new ObjectInputStream(gZIPIntputStream);
      Object list = objectIntputStream.readObject();
      objectIntputStream.close();
      return list;
    } catch (Exception e) {
      LOG.warn(e);
      return new SimpleListContainer<Object>();
    }
  }

}
