/*
 * Loads the system build.prop found under Environment.getRootDirectory() into a Properties map
 * when opened, answers lookups from that map, and close shuts the stream and clears the map. open
 * throws IOException when the file cannot be opened or parsed, so callers deal with failure at
 * open time.
 */
package com.selrilia.dabao.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Reader of system build property in /system/build.prop
 */
public class BuildPropReader {

  private final Properties props = new Properties();
  /**
   * The stream stays open after loading until close, which PushHelper calls in finally blocks.
   */
  private FileInputStream propsStream;

  private BuildPropReader() throws IOException {
    propsStream =
      new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
    props.load(propsStream);
  }

  public static BuildPropReader open() throws IOException {
    return new BuildPropReader();
  }

  public String getProperty(String name, String defValue) {
    return props.getProperty(name, defValue);
  }

  public void close() {
    try {
      if(propsStream != null){
		propsStream.close();
	  }
      if(props!=null){
		props.clear();
	  }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
