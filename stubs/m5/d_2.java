// Stand-in for the Xprinter SDK's task callback (USB printer service): told whether a connect or a print went through.
package m5;

public interface d_2 {
    void onsucess();

    void onfailed();
}
