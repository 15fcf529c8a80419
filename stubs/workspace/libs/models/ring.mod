# a point of the ring 1 <= u^2 + v^2 <= 4 on the line u - v = 0.5
var u >= -3, <= 3;
var v >= -3, <= 3;
subject to inner: u^2 + v^2 >= 1;
subject to outer: u^2 + v^2 <= 4;
subject to band: u - v = 0.5;
