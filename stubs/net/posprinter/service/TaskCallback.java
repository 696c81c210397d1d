// Stand-in for the Xprinter SDK's task callback (USB printer service): told whether a connect or a print went through.
package net.posprinter.service;

public interface TaskCallback {
    void onsucess();

    void onfailed();
}
