/*
 * Abstract Thread subtype that adds no fields or methods of its own.
 */
package simulator;

abstract class Agent extends Thread {
}
