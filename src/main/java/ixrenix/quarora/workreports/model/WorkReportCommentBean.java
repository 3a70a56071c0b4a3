/*
 * Declares a type with no fields or methods, so it holds no data.
 */
package ixrenix.quarora.workreports.model;

public class WorkReportCommentBean {
}
