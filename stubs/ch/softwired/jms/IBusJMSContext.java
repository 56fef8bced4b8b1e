/*
 * Stand-in for the topic lookup of the iBus JMS provider, which can't be had.
 * It hands on to ActiveMQ: a topic is the ActiveMQ topic of that name.
 */
package ch.softwired.jms;

import javax.jms.Topic;

import org.apache.activemq.command.ActiveMQTopic;

public class IBusJMSContext {

  public static Topic getTopic(String name) {
    return new ActiveMQTopic(name);
  }
}
