// Stand-in of the host framework (plain, in memory): where and how a form is opened.
package kd.bos.form;

public class OpenStyle {

    private ShowType showType;

    private String targetKey;

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
