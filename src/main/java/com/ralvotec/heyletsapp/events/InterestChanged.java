/*
 * Empty event class with no fields; only its type carries meaning.
 */
package com.ralvotec.heyletsapp.events;

public class InterestChanged {
}
