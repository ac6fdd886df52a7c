/*
 * Holds three final strings, perix, name and soato, set once in the constructor.
 */
package uz.greenwhite.esavdo.bean;

public class PecBean {
    public final String perix, name, soato;

    public PecBean(String perix, String name, String soato) {
        this.perix = perix;
        this.name = name;
        this.soato = soato;
    }
}
