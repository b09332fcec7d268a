/*
 * Marks a control whose children are not fixed in the form but laid out from a template (list
 * metadata, plugin-created columns). The bill list is such a control: it builds its column
 * controls itself and hands them to its grid views.
 */
package kd.bos.list;

public interface ITemplateControl {
}
