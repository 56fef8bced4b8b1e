/*
 * Stand-in for the JNDI context factory of the iBus JMS provider, which can't
 * be had. It hands on to ActiveMQ's: lookup("TopicConnectionFactory") gives a
 * connection factory for the broker that java.naming.provider.url names
 * (tcp://localhost:61616 when it is not set).
 */
package ch.softwired.jms.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.activemq.jndi.ActiveMQInitialContextFactory;

public class IBusContextFactory extends ActiveMQInitialContextFactory {

  public static final String DEFAULT_PROVIDER_URL = "tcp://localhost:61616";

  public Context getInitialContext(Hashtable environment) throws NamingException {
    Hashtable env = new Hashtable(environment);
    if (env.get(Context.PROVIDER_URL) == null) {
      env.put(Context.PROVIDER_URL, DEFAULT_PROVIDER_URL);
    }
    return super.getInitialContext(env);
  }
}
