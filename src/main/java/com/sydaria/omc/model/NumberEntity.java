package com.sydaria.omc.model;

public class NumberEntity {
}
