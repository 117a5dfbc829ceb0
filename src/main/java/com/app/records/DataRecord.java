/*
 * Holds a name, a read-only view of an item list and a byte array, and returns itself as its own
 * RecordProvider record.
 */
package com.app.records;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataRecord implements RecordProvider {
  private String name;
  private List items;
  private byte[] data;

  @Override
  public DataRecord getRecord() {
    return this;
  }

  public String getName() {
    return name;
  }

  public List getItems() {
    return items;
  }

  public byte[] getData() {
    return data;
  }

  public DataRecord(String name, List items, byte[] data) {
    this.name = name;
    // The wrapper blocks changes through getItems but still shows later changes made to the
    // caller's list. A null list throws NullPointerException here.
    this.items = Collections.unmodifiableList(items);
    this.data = data;
  }

  public DataRecord(String name, byte[] data) {
    // EMPTY_LIST is declared below, but as a static field it is set when the class loads, before
    // this constructor can run. Every record built this way shares that one list.
    this(name, EMPTY_LIST, data);
  }

  private static final List EMPTY_LIST = Collections.unmodifiableList(new ArrayList());
}
