package com.valvario;

class Placeholder {}
