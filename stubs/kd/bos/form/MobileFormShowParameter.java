// Stand-in of the host framework (plain, in memory): the show parameter of a form opened on a mobile client.
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
