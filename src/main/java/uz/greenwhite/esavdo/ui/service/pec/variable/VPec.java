/*
 * Holds the four inputs of the payment form (region spinner, rayon spinner, account-code text and
 * amount text) as one VariableLike that the form binds to.
 */
package uz.greenwhite.esavdo.ui.service.pec.variable;

import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.variable.ValueSpinner;
import uz.greenwhite.lib.variable.ValueString;
import uz.greenwhite.lib.variable.Variable;
import uz.greenwhite.lib.variable.VariableLike;

public class VPec  extends VariableLike {
    public final ValueSpinner region;
    /**
     * Not final, because PecPayFragment replaces the rayon spinner through setRayon each time the
     * region changes.
     */
    public ValueSpinner rayon;
    public final ValueString facial;
    public final ValueString sum;

    public VPec(ValueSpinner region, ValueSpinner rayon, ValueString facial, ValueString sum) {
        this.region = region;
        this.rayon = rayon;
        this.facial = facial;
        this.sum = sum;
    }

    public void setRayon(ValueSpinner rayon) {
        this.rayon = rayon;
    }

    @Override
    protected MyArray<Variable> gatherVariables() {
        // Builds a new array on each call, so it always holds the current rayon spinner, including
        // one swapped in by setRayon.
        return MyArray.from(new Variable[]{
                region, rayon, facial, sum
        });
    }


}
