-- The tables of the fuel-garage database that the server API serves (SQLite form, for db_to_api.py).
CREATE TABLE vehicles (
    ID INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    licenseplate TEXT NOT NULL,
    vin TEXT NOT NULL,
    enginenr TEXT NOT NULL,
    capacity INTEGER NOT NULL,
    power INTEGER NOT NULL,
    year INTEGER NOT NULL
);

CREATE TABLE fuel_log (
    ID INTEGER PRIMARY KEY,
    vehicleID INTEGER NOT NULL REFERENCES vehicles (ID),
    date TEXT NOT NULL,
    odometer INTEGER NOT NULL,
    fuelfilled REAL NOT NULL,
    price REAL NOT NULL
);

CREATE TABLE fuel_garage (
    ID INTEGER PRIMARY KEY,
    vehicleID INTEGER NOT NULL REFERENCES vehicles (ID),
    date TEXT NOT NULL,
    odometer INTEGER NOT NULL,
    description TEXT NOT NULL,
    category TEXT NOT NULL,
    price REAL NOT NULL
);
