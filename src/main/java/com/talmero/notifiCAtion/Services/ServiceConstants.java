package com.talmero.notifiCAtion.Services;

public class ServiceConstants {
}
