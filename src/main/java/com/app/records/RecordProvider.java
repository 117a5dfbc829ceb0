/*
 * Supplies a DataRecord through its single method, getRecord.
 */
package com.app.records;

public interface RecordProvider {
  DataRecord getRecord();
}
