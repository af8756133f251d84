package com.valvario;

// plain empty class
public class Placeholder2 {
}
