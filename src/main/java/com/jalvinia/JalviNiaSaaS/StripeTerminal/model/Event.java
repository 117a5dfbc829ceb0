/*
 * Each name serves both as the event name EventService emits and as a key and value from
 * Constants.getConstants.
 */
package com.jalvinia.JalviNiaSaaS.StripeTerminal.model;

/**
 * The events sent to JavaScript, by name.
 */
public enum Event {
  onDidReadersDiscovered,
  onDidReportReaderSoftwareUpdateProgress,
  onDidRequestReaderInput,
  onDidRequestReaderDisplayMessage,
  onDidReportReaderEvent,
  onDidReportLowBatteryWarning,
  onDidReportUnexpectedReaderDisconnect,
  onDidChangeConnectionStatus
}
