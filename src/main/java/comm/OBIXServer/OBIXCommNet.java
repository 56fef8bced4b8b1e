/*
 * Starts one commsEndpoint per server address, each on its own thread, after reading the network
 * name and the IP and port pairs from the command line. The constructor builds every endpoint
 * before it starts any thread, so the array is fully filled and each endpoint holds a reference to
 * this network before any of them runs.
 */
package comm.OBIXServer;

public class OBIXCommNet
{

    public commsEndpoint[] endpoint;

    /**
     * The two arrays are read pairwise by index, so port must be at least as long as name.
     */
    public OBIXCommNet(String name[], int port[])
    {
        endpoint = new commsEndpoint[name.length];
        for (int i = 0; i < name.length; i++)
        {
            endpoint[i] = new commsEndpoint(name[i], port[i], this);
        }
        for (int i = 0; i < name.length; i++)
        {
            new Thread(endpoint[i]).start();
        }

    }

    public static void main(String args[])
    {
        System.out.println("OBIXCommNet: start");

        // check the command line arguments
        int numArgs = args.length;
        // The first argument is the name, and each server then takes two: 5 arguments give 2
        // servers, 7 give 3.
        int numServers = (numArgs - 1) / 2;

        // An odd count of at least 5 is required, so at least two servers must be given.
        if (numArgs < 5 || (numArgs % 2) != 1)
        {
            System.out.println("OBIXCommNet: arguments: NAME IP PORT IP PORT {IP PORT ...}");
            System.exit(0);
        }

        // get the arguments...
        String commNetName = new String(args[0]);
        String OBIXServerIP[] = new String[numServers];
        int OBIXServerPort[] = new int[numServers];

        System.out.println("OBIXCommNet: Creating communication network to OBIX servers:\n"
                + "  Network Name:          " + commNetName);
        for (int i = 0; i < numServers; i++)
        {
            OBIXServerIP[i] = args[1 + i * 2];
            // A port that is not numeric makes parseInt throw here, before the try block below.
            OBIXServerPort[i] = Integer.parseInt(args[2 + i * 2]);
            System.out.println("  OBIX Server IP:Port:   " + OBIXServerIP[i]
                    + ":" + OBIXServerPort[i]);
        }

        try
        {
            new OBIXCommNet(OBIXServerIP, OBIXServerPort);
        } catch (Exception e)
        {
            System.out.println("OBIXCommNet: main:  new OBIXCommNet: Exception: " + e.getMessage());
            System.exit(0);
        }
    }
}
