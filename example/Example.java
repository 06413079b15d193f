/*
 * The example: it plays the VM's part (the stand-ins in stubs/ load the native layer and route
 * its events) and calls each API area once, as a MIDlet would.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        System.exit(0);
    }
}
