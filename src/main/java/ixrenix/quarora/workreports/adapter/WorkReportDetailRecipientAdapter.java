/*
 * Declares a class with no fields or methods.
 */
package ixrenix.quarora.workreports.adapter;

public class WorkReportDetailRecipientAdapter {
}
