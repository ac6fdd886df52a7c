package uz.esavdo;

public class Main {
}
