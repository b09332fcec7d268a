// Stand-in of the host framework (plain, in memory): the show parameter of a bill opened on a mobile client.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class MobileBillShowParameter extends FormShowParameter {
}
