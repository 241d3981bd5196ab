// Stand-in for MPAndroidChart 2.x's Legend, because the MPAndroidChart library is not served by the package registries here.
// The plain chart draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
