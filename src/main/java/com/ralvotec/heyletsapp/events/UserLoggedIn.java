package com.ralvotec.heyletsapp.events;

/**
 * User logged in event
 */
public class UserLoggedIn {
}
