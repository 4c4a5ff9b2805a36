// Stand-in for the Testin crash-report SDK (com.testin.agent.TestinAgent), which cannot be had here.
// It only records the local-debug switch; no crash reports are sent.
package com.testin.agent;

public class TestinAgent {

    private static boolean localDebug;

    public static void setLocalDebug(boolean debug) {
        localDebug = debug;
    }
}
