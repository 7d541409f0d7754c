// Stand-in for the platform's client action proxy (kd.bos.form.IClientViewProxy).
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String actionName, Object param);
}
