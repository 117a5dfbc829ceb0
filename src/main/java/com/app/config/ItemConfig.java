/*
 * Extends Item with configuration state: a mutable list of codes, an enum state, two booleans, a
 * prefixed string, a byte array and a map of byte arrays. The constructor sets the state from a
 * public static field named SDKs on a class returned by Loader.load. The other fields keep Java
 * defaults until their setters run.
 */
package com.app.config;

import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.widget.ExpandableListView;

import com.app.runtime.Loader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ItemConfig extends Item {
  /**
   * getCodes returns this list itself, so callers change it in place. No setter replaces it, so it
   * is never null.
   */
  private List<Integer> codes = new ArrayList<>();
  private Enum state;
  private boolean enabled;
  private boolean flag;
  private String prefix;
  private byte[] data;
  private HashMap<Object, byte[]> map;

  public ItemConfig() throws IllegalAccessException, NoSuchFieldException {
    // the initial state is a static field of a class resolved at runtime
    float maxVolume = AudioTrack.getMaxVolume();
    Class<?> klass = (Class<?>) Loader.load((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 75, (char) (20415 - ExpandableListView.getPackedPositionChild(0L)), Drawable.resolveOpacity(0, 0) + 16);
    Field enumField = klass.getField("SDKs");
    // A null receiver reads the static field. The cast throws ClassCastException if the field's
    // value is not an Enum.
    this.state = (Enum) enumField.get(null);
  }

  public List<Integer> getCodes() {
    return this.codes;
  }

  public void setState(Enum state) {
    this.state = state;
  }

  public Enum getState() {
    return this.state;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  public void setFlag(boolean flag) {
    this.flag = flag;
  }

  public void setPrefix(String prefix) {
    // A null prefix leaves the previous value untouched. Otherwise the fixed string is prepended,
    // so "01" is stored as "C1C7D5E2000101".
    if (prefix != null) {
      this.prefix = "C1C7D5E20001" + prefix;
    }
  }

  public void setMap(HashMap<Object, byte[]> map) {
    this.map = map;
  }

  public HashMap<Object, byte[]> getMap() {
    return this.map;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public byte[] getData() {
    return this.data;
  }

}
