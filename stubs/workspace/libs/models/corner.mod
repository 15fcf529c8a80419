# a quadratic cost under a budget and a ratio limit
var a >= 0, <= 4;
var b >= 0, <= 4;
minimize cost: (a - 3)^2 + (b - 3)^2 + a*b;
s.t. budget: a + 2*b <= 4;
s.t. ratio: exp(a - b) <= 3;
