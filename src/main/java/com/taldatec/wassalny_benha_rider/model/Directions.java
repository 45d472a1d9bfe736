package com.taldatec.wassalny_benha_rider.model;

import java.util.List;

/**
 * The parts of a Directions response the app reads, parsed by Gson.
 */
public class Directions {
    private String status;
    private List<Route> routes;

    public String getStatus() {
        return status;
    }

    public List<Route> getRoutes() {
        return routes;
    }

    public static class Route {
        private List<Leg> legs;

        public List<Leg> getLegs() {
            return legs;
        }
    }
}
