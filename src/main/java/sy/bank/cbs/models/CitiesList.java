/*
 * Wraps the City list given to its constructor; getRows returns that same list.
 */
package sy.bank.cbs.models;

import java.util.ArrayList;

public class CitiesList {

    private ArrayList<City> cities;

    public CitiesList(ArrayList<City> cities) {
        this.cities = cities;
    }

    public ArrayList<City> getRows() {
        return cities;
    }
}
